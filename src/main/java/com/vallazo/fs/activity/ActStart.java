/*
 * Splash activity that fades in a picture and opens ActMain when the fade ends, finishing itself.
 * Unless F.hasGottenDeviceEnv is already set, it first requests the device environment without a
 * HUD. A successful reply then fills F's domain fields.
 */
package com.vallazo.fs.activity;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.vallazo.fs.F;
import com.vallazo.fs.R;
import com.vallazo.fs.result.ResultDeviceEnvironment;
import com.vallazo.fs.util.L;

public class ActStart extends ActDataload {
	private ImageView mShowPicture;
	private Animation mFadeIn;

	@Override
	protected int getLayoutResID() {
		return R.layout.act_start;
	}

	@Override
	protected void init() {
		L.d("pushtag", "ActStart.init");
		initView();
		setListener();
		if (!F.hasGottenDeviceEnv) {
			getDeviceEnvironment();
			L.d("pushtag", "ActStart.init:getDeviceEnvironment");
		}
	}

	private void initView() {
		mShowPicture = (ImageView) findViewById(R.id.show_picture);
		mFadeIn = AnimationUtils
				.loadAnimation(this, R.anim.welcome_fade_in);
		mShowPicture.startAnimation(mFadeIn);
	}

	private void setListener() {

		mFadeIn.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				switch2Next();

			}
		});

	}

	private void switch2Next() {
		switchActivityAndFinish(ActMain.class, null);
		L.d("pushtag", "switch2Next");
	}

	private void getDeviceEnvironment() {
		// No keys and an empty values[0] give both a parameterless GET and a GET_URL with nothing
		// appended.
		loadData(F.API.DEVICE_ENVIRONMENT, new String[0], new String[] { "" },
				false);
	}

	@Override
	protected void disposeResult(F.API api, String response) {
		super.disposeResult(api, response);
		if (response != null) {
			switch (api) {
			case DEVICE_ENVIRONMENT:
				// The flag is set on any non-null response, even an unsuccessful one, so no later
				// start repeats the request.
				F.hasGottenDeviceEnv = true;
				ResultDeviceEnvironment result = fromJson(response,
						ResultDeviceEnvironment.class);
				if (result.isSuccess()) {
					F.domain = result.getData().getServiceUrl();
					F.pureDomain = F.domain.substring(F.domain.indexOf("://") + 3);
					F.openApiDomain = result.getData().getOpenApiUrl();
					// The index comes from openApiDomain, the same string just read, so this
					// likewise drops the scheme.
					F.snsDomain = result.getData().getOpenApiUrl()
							.substring(F.openApiDomain.indexOf("://") + 3);
				}
				break;

			default:
				break;
			}
		}
	}

	/**
	 * The empty override keeps Back from leaving the splash screen.
	 */
	@Override
	public void onBackPressed() {
	}
}
