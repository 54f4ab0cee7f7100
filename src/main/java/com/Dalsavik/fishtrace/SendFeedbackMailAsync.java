/*
 * Sends user feedback by mail in the background: onPreExecute shows a sending toast on the UI
 * thread, doInBackground builds a message from the stored settings and the feedback text and sends
 * it, and onPostExecute maps the 1/0 result to a success or error toast.
 */
package com.Dalsavik.fishtrace;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

class SendFeedbackMailAsync extends AsyncTask<String, Integer, Long> {

	Context context;
	String PathUserImage;
	String message;
    Boolean Successful;

	public SendFeedbackMailAsync(Context context, String pathUserImage, String message) {
        this.context = context;
		PathUserImage = pathUserImage;
        this.message = message;

	}

	@Override
	protected void onPreExecute() {
		Toast.makeText(context, context.getResources().getString(R.string.Feedback_Sending), Toast.LENGTH_LONG).show();
	}

	@Override
	protected Long doInBackground(String... sUrl) {

		Mail m = new Mail();

		m.SetTo("feedback@angler-app.example");

		m.SetSubject("Feedback from Android fish trace App");

        strSettings CurrentSettings;
        CurrentSettings = Data.ReadSettings(context);
		// The body carries the saved name, home lake and common fish ahead of the feedback text,
		// with lines separated by CRLF.
		m.SetBody("Feedback Android fish trace\r\nUser: " + CurrentSettings.Name + "\r\nHome Lake: " +
				CurrentSettings.HomeLake + "\r\nCommon Fish: " + CurrentSettings.CommonFish +
				"\r\n\r\nFeedback:\r\n" + message);

		// Any exception while sending is logged and treated like a failed send, so onPostExecute
		// receives only 0 or 1.
		try {

			Boolean result = m.SendMail();

			if (result) {
				return 1L;
			}
			else {
				return 0L;
			}
		} catch (Exception e) {
			Log.e("Error", "General Exception in Send Feedback!", e);
			return 0L;
		}
	}

	@Override
	protected void onPostExecute(Long result) {
		if (result == 1) {
			Toast.makeText(context, context.getResources().getString(R.string.Feedback_Sent), Toast.LENGTH_LONG)
					.show();
		} else {
			Toast.makeText(context, context.getResources().getString(R.string.Feedback_SentError),
					Toast.LENGTH_LONG).show();
		}
	}
}
