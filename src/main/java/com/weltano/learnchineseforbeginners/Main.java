/*
 * Launcher activity that sets the fonts, restores the saved script choice and handles three taps.
 * Start opens Topics with envio set to "main" and finishes itself. Either script view writes
 * is_china_simplificado and refreshes the fading. MainTest and LearnTest tap traditional and then
 * start, and they rely on the value being stored before Topics reads it.
 */
package com.weltano.learnchineseforbeginners;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

/**
 * Launcher screen. Start opens Topics; the two script buttons store is_china_simplificado, which
 * every other screen reads to choose simplified text or the "_trad" strings.
 */
public class Main extends Activity implements OnClickListener {

	private SharedPreferences prefs;
	private TextView simplified;
	private TextView traditional;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		overridePendingTransition(R.anim.entrada, R.anim.salida);

		// While this screen is in front, the volume keys adjust the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// The tests open the same file name, "MisPreferencias", to read and write the script
		// choice.
		prefs = getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);

		Typeface tfChine = Typeface.createFromAsset(getAssets(), "fonts/MSMHei.ttf");
		TextView title = (TextView) findViewById(R.id.tv_title);
		title.setTypeface(tfChine);
		TextView start = (TextView) findViewById(R.id.start);
		start.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/comic_bold.ttf"));
		start.setOnClickListener(this);

		simplified = (TextView) findViewById(R.id.simplified);
		traditional = (TextView) findViewById(R.id.traditional);
		simplified.setTypeface(tfChine);
		traditional.setTypeface(tfChine);
		simplified.setOnClickListener(this);
		traditional.setOnClickListener(this);

		// The default is true, so when nothing has been stored yet, simplified is shown as the
		// chosen script.
		showScript(prefs.getBoolean("is_china_simplificado", true));
	}

	/** The chosen script shows at full strength, the other one faded. */
	private void showScript(boolean simplificado) {
		// An alpha of 1 marks the chosen script and 0.4 the other, e.g. after traditional is
		// tapped, simplified fades to 0.4.
		simplified.setAlpha(simplificado ? 1f : 0.4f);
		traditional.setAlpha(simplificado ? 0.4f : 1f);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.start) {
			Intent intent = new Intent(this, Topics.class);
			intent.putExtra("envio", "main");
			startActivity(intent);
			// Main is finished, so it is no longer on the back stack under Topics.
			finish();
			overridePendingTransition(R.anim.entrada, R.anim.salida);
		} else {
			// Any click that is not start comes from one of the two script views, so the choice
			// comes down to whether the simplified view was tapped.
			boolean simplificado = v.getId() == R.id.simplified;
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("is_china_simplificado", simplificado);
			// commit writes synchronously, so the next screen started reads the new value.
			editor.commit();
			showScript(simplificado);
		}
	}
}
