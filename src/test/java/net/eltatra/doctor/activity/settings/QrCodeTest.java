/*
 * Reads back the QR codes that two account screens draw by decoding their bitmaps with ZXing, and
 * compares the text with the account number or with a server address built from app.backend.url().
 */
package net.eltatra.doctor.activity.settings;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import net.eltatra.doctor.R;
import net.eltatra.doctor.testing.App;

@RunWith(RobolectricTestRunner.class)
public class QrCodeTest {

	@Rule
	public App app = new App();

	@Test
	public void myQrCodeDecodesToMyNumber() throws Exception {
		// The account row opens the screen that shows the personal code; it is decoded at once,
		// without waiting.
		Activity qr = MeTab.open(MeTab.home(app, "13800000001"), R.id.frg_mine_account);
		assertEquals("10000001", decode(qr, R.id.qrcode_image));
	}

	@Test
	public void theWeChatQrCodeHoldsTheServersAddressForMyNumber() throws Exception {
		// Only the sign-in is needed here; the home screen it returns is not used.
		MeTab.home(app, "13800000001");
		// tab 4 hides its row; this is the screen as the row would open it
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WeChatQrCodeActivity.class)
				.putExtra("realname", "王医生").putExtra("dpnumber", "10000001");
		Activity qr = App.open(intent);
		ImageView code = qr.findViewById(R.id.wechat_qrcode_image_code);
		// The code image is set after the screen opens, so decoding waits until it has a drawable.
		App.waitFor(() -> code.getDrawable() != null);
		// The expected text is built from app.backend.url(), so it matches whatever address the
		// test backend runs on.
		assertEquals(app.backend.url() + "/m/?type=0&dpnumber=10000001", decode(qr, R.id.wechat_qrcode_image_code));
	}

	/**
	 * Copies the image's pixels with the bitmap width as row stride, binarizes them, and decodes a
	 * single QR code; it throws if the drawable is not a BitmapDrawable or if no code is found.
	 */
	private static String decode(Activity a, int image) throws Exception {
		Bitmap bitmap = ((BitmapDrawable) ((ImageView) a.findViewById(image)).getDrawable()).getBitmap();
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
	}
}
