package com.fenletro.app.zxing.decoding;

public final class MatrixToImageWriter {

    private MatrixToImageWriter() {
    }

}
