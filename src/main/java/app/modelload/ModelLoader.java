package app.modelload;

import app.imageload.Options;

/** Turns a model (a file, a URL...) into load data at a size, or null when it cannot. */
public interface ModelLoader {
    LoadData buildLoadData(Object model, int width, int height, Options options);
}
