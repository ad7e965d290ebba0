/*
 * Shows the current user's number as a 400 by 400 QR code, with the account name beneath it. A
 * long press writes the bitmap as a JPEG into the cache directory. It then opens
 * QRCodePopWindowActivity with that file's path and the shown name.
 */
package net.eltatra.doctor.activity.settings;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenletro.app.zxing.decoding.MatrixToImageWriter;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import net.eltatra.doctor.R;
import net.eltatra.doctor.activity.popWindow.QRCodePopWindowActivity;
import net.eltatra.doctor.base.BaseActivity;
import net.eltatra.doctor.inject.FieldOrdinal;
import net.eltatra.doctor.util2.PrefsHelper;

/** 我的二维码: the account's number as a QR code; a long press opens the share/save panel. */
public class QRCodeActivity extends BaseActivity implements View.OnLongClickListener {

	@FieldOrdinal(R.id.qrcode_image)
	private ImageView qrcodeImage;

	@FieldOrdinal(R.id.qrcode_name)
	private TextView qrcodeName;

	private Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qrcode);
		// The code encodes getCurrentUser, while the caption shows getCurrentAccount. The two
		// values are read separately.
		String dpnumber = PrefsHelper.getInstance().getCurrentUser();
		qrcodeName.setText(PrefsHelper.getInstance().getCurrentAccount());
		try {
			bitmap = MatrixToImageWriter.toBitmap(new QRCodeWriter().encode(dpnumber, BarcodeFormat.QR_CODE, 400, 400));
			qrcodeImage.setImageBitmap(bitmap);
		} catch (WriterException e) {
			e.printStackTrace();
		}
		qrcodeImage.setOnLongClickListener(this);
		findViewById(R.id.qrcode_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public boolean onLongClick(View v) {
		// The file name is fixed, so each long press overwrites the previous file instead of
		// adding a new one.
		File file = new File(getCacheDir(), "qrcode.jpg");
		// try-with-resources closes the stream before the path is handed on, so the file is
		// complete when the next screen reads it.
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} catch (IOException e) {
			e.printStackTrace();
			// Returning false after a write error reports the long press as unhandled and opens
			// nothing.
			return false;
		}
		Intent intent = new Intent(this, QRCodePopWindowActivity.class);
		intent.putExtra("path", file.getAbsolutePath());
		intent.putExtra("userName", qrcodeName.getText().toString());
		startActivity(intent);
		return true;
	}
}
