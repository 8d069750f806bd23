/*
 * Shows one theme as a preview page with its name, a background and a button that commits the
 * choice. newInstance stores the position and name in the arguments bundle, and onCreate reads
 * them back. onCreateView uses the position to style the preview through ThemeUtils. A click logs
 * the pick, saves the theme's preference value in Prefs through DBManager, applies the theme
 * style, and finishes the host activity with RESULT_OK.
 */
package com.midevan.babybumpcore.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midevan.babybumpcore.DBManager;
import com.midevan.babybumpcore.R;
import com.midevan.babybumpcore.model.Prefs;
import com.midevan.babybumpcore.util.ThemeUtils;
import com.midevan.community.util.AnalyticsUtils;
import com.midevan.community.util.Utils;

public class ChooseThemeFragment extends Fragment {

	/**
	 * Bundle keys; newInstance and onCreate must use the same key for each value or onCreate reads
	 * defaults.
	 */
	private final static String BUNDLE_ARGUMENT_THEME_NAME = "ChooseThemeFragment_ThemeName";
	private final static String BUNDLE_ARGUMENT_THEME_POSITION = "ChooseThemeFragment_ThemePosition";

	private String mThemeName;
	private int mThemePosition;

	private LinearLayout mBackgroundLinearLayout;

	/**
	 * Values travel in the arguments bundle rather than in fields, so onCreate can read them back
	 * each time the fragment is created.
	 */
	public static ChooseThemeFragment newInstance(int position, String theme) {
		ChooseThemeFragment fragment = new ChooseThemeFragment();

		Bundle args = new Bundle();
		args.putInt(BUNDLE_ARGUMENT_THEME_POSITION, position);
		args.putString(BUNDLE_ARGUMENT_THEME_NAME, theme);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// getArguments is null unless setArguments was called, as in newInstance, so a fragment
		// built another way fails here.
		mThemePosition = getArguments().getInt(BUNDLE_ARGUMENT_THEME_POSITION);
		mThemeName = getArguments().getString(BUNDLE_ARGUMENT_THEME_NAME);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.settings_choose_theme_fragment, container, false);

		TextView themeNameTextView = (TextView) rootView.findViewById(R.id.theme_name_text_view);
		themeNameTextView.setText(mThemeName);

		mBackgroundLinearLayout = (LinearLayout) rootView.findViewById(R.id.background_linear_layout);
		// The same position picks the preview background here and the button background below, so
		// both match the theme on show.
		mBackgroundLinearLayout.setBackgroundResource(ThemeUtils.getProfileBackgroundDrawable(mThemePosition));

		Button useThisThemeButton = (Button) rootView.findViewById(R.id.use_this_theme_button);
		useThisThemeButton.setBackgroundResource(ThemeUtils.getFlatRoundedBackgroundResource(mThemePosition));
		useThisThemeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Prefs is loaded, changed and written back whole, so its other settings keep
				// their stored values.
				String themePrefValue = ThemeUtils.themePrefValue(mThemePosition);
				AnalyticsUtils.logEvent("Theme Picked", "theme_picked", "Theme Name", themePrefValue);

				Prefs prefs = DBManager.loadPrefs(getActivity());
				prefs.setTheme(themePrefValue);
				DBManager.updatePrefs(getActivity(), prefs);

				Utils.setCurrentTheme(getActivity(), ThemeUtils.getThemeStyleResource(mThemePosition));

				// The caller gets RESULT_OK only after the preference is saved and the theme is
				// set.
				getActivity().setResult(getActivity().RESULT_OK);
				getActivity().finish();
			}
		});

		return rootView;
	}

	/**
	 * Activity.setTheme affects only views inflated after the call; views already on screen keep
	 * their look.
	 */
	public void updateUIForThemePosition(int position) {
		getActivity().setTheme(ThemeUtils.getThemeStyleResource(position));
	}

}
