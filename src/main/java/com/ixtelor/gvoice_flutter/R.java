package com.ixtelor.gvoice_flutter;

public final class R {

  private R() {
    // No instances.
  }
}
