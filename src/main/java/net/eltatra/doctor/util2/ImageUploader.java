package net.eltatra.doctor.util2;

import net.eltatra.doctor.utils.UploadImageUtil;

/** Another name for utils.UploadImageUtil: uploadImage(path) returns the uploaded image's URL. */
public class ImageUploader extends UploadImageUtil {
}
