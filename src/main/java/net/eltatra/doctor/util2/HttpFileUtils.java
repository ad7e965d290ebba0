package net.eltatra.doctor.util2;

/** Another name for util2.FileUtils, whose checkFileHttp maps a remote file to its cached copy. */
public class HttpFileUtils extends FileUtils {
}
