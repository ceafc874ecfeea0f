// Stand-in for the image cropper's CropImageView: only its Guidelines option, which the stand-in's picker takes.
package com.canhub.cropper;

public final class CropImageView {
    private CropImageView() {
    }

    public enum Guidelines { ON }
}
