/*
 * A click on the send view reads the message and refuses an empty one with a short toast.
 * Otherwise it starts an ACTION_SENDTO intent for an smsto: URI built from RED_CROSS_MOBILE_NO,
 * with the text in the sms_body extra.
 */
package com.meldetor.jumpsite.emergencykit143;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.meldetor.jumpsite.helpers.AppAtlas;

/**
 * Reports an emergency by SMS: Send opens the SMS app to the Red Cross number with the message.
 */
public class ReportActivity extends SherlockFragmentActivity {
	private EditText messageField;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report);
		messageField = (EditText) findViewById(R.id.report_message);

		findViewById(R.id.report_send).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String message = messageField.getText().toString();
				if (TextUtils.isEmpty(message)) {
					Toast.makeText(ReportActivity.this, "Please type your message.", Toast.LENGTH_SHORT).show();
					return;
				}
				// The number is appended unchanged after the smsto: scheme; the app sends nothing
				// itself, since the intent only hands the number and text to another app.
				Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + AppAtlas.RED_CROSS_MOBILE_NO.getValue()));
				intent.putExtra("sms_body", message);
				startActivity(intent);
			}
		});
	}
}
