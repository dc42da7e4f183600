/* Stand-in for the Android Image Cropper library (com.theartofdev.edmodo.cropper), not served here. */
package com.theartofdev.edmodo.cropper;

public class CropImageView {

    public enum Guidelines { ON }
}
