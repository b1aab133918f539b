/*
 * Stand-in for the Centauri SDK's product-query callback (answers of the product request).
 */
package com.centauri.oversea.newapi.response;

import app.network.handler.ReportCallback;

public interface GetProductCallback extends ReportCallback {
}
