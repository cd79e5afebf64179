// Stand-in for ImagePicker 0.6.1 (not served here): its own FileProvider, through which the camera writes the photo.
package com.lzy.imagepicker;

import android.support.v4.content.FileProvider;

public class ImagePickerProvider extends FileProvider {
}
