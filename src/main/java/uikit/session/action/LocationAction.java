/*
 * Input panel action that asks the globally registered location provider for the user's position
 * and sends it as a location message in the current session.
 */
package uikit.session.action;

import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import net.eltatra.doctor.R;

import uikit.ChatAccountHolder;
import uikit.LocationProvider;

public class LocationAction extends BaseAction {
	private static final String TAG = "LocationAction";

	public LocationAction() {
		super(R.drawable.nim_message_plus_location_selector, R.string.input_panel_location);
	}

	@Override
	public void onClick() {
		// With no provider registered, the tap does nothing.
		if (ChatAccountHolder.getLocationProvider() != null) {
			ChatAccountHolder.getLocationProvider().requestLocation(getActivity(),
					new LocationProvider.LocationCallback() {
						@Override
						public void onSuccess(double longitude, double latitude, String address) {
							// The callback delivers longitude first, but the builder takes
							// latitude first, so the two are passed in swapped order here.
							IMMessage message = MessageBuilder.createLocationMessage(getAccount(), getSessionType(),

									latitude, longitude, address);
							sendMessage(message);
						}
					});
		}
	}
}
