package net.eltatra.doctor.activity.image;

/**
 * The album for one image: a tap picks it and gives it back at once.
 */
public class SignleAlbumActivity extends AlbumActivity {

	@Override
	protected void select(String path, boolean checked) {
		selectedDataList.clear();
		selectedDataList.add(path);
		done();
	}
}
