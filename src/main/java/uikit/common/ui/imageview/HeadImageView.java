/*
 * Shows an account's head image by looking the account up in the app's local friend store and
 * loading the friend's header URI with Universal Image Loader.
 */
package uikit.common.ui.imageview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import net.eltatra.doctor.R;
import net.eltatra.doctor.bean.User;
import net.eltatra.doctor.dao2.UserFriendDao;
import net.eltatra.doctor.util2.ImageLoader2;

/** An account's head image: the friend's picture as the app keeps it, else the default head. */
public class HeadImageView extends ImageView {

    public HeadImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadBuddyAvatar(String account) {
        User friend = new UserFriendDao().getFriendById(account);
        // The default head goes in first, so it stays when the account is not a friend or has no
        // header, and it shows while the loader fetches the image.
        setImageResource(R.drawable.head);
        if (friend != null && friend.getHeader() != null) {
            ImageLoader.getInstance().displayImage(ImageLoader2.getAcceptableUri(friend.getHeader()), this);
        }
    }
}
