package core.photo.app.utils;

import androidx.core.content.FileProvider;

/** The provider through which the camera app writes its picture into the app's cache (its own authority). */
public class CameraFileProvider extends FileProvider {
}
