package com.midevan.babybumpcore;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Hooks the base activities call at each step of their life cycle, when one is set in their
 * static activityDelegate field.
 */
public interface BabyBumpActivityDelegate {

	public void onCreate(Context context, Bundle savedInstanceState);

	public void onStart(Context context);

	public void onStop(Context context);

	public void onRestart(Context context);

	public void onPause(Context context);

	public void onResume(Context context);

	public void onDestroy(Context context);

	public void onActivityResult(Context context, int requestCode, int resultCode, Intent data);

}
