/*
 * Uploads a catch record by mail in the background, with a fish picture attached. onPreExecute
 * shows a sending toast, and doInBackground composes the message from the saved name and the given
 * upload text. It attaches the picture at the given path or, when the path is empty, a placeholder
 * PNG written to external storage, then sends the mail. onPostExecute turns the 1/0 result into a
 * success or error toast.
 */
package com.Dalsavik.fishtrace;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;

class SendMailAsync extends AsyncTask<String, Integer, Long> {

	Context context;
	String PathFishImage;
	String UploadData;
	String Subject;

	public SendMailAsync(Context context, String pathfishImage, String uploaddata, String subject) {
		this.context = context;
		PathFishImage = pathfishImage;
		UploadData = uploaddata;
		Subject = subject;
	}

	@Override
	protected void onPreExecute() {
		Toast.makeText(context, context.getResources().getString(R.string.Details_UploadSending), Toast.LENGTH_LONG).show();
	}

	@Override
	protected Long doInBackground(String... sUrl) {

		strSettings CurrentSettings;
		CurrentSettings = Data.ReadSettings(context);

		Mail m = new Mail();

		m.SetTo("uploads@angler-app.example");
		m.SetSubject(Subject);

		m.SetBody("Name: " + CurrentSettings.Name + "\r\n" + UploadData);

		// An exception while attaching is only logged; sending still goes ahead with whatever
		// attachment was set before the failure.
		try {
			if (!PathFishImage.equals("")) {
				// The name is the file name alone, for example "/sd/fish/a.jpg" gives "a.jpg".
				m.SetAttachment(PathFishImage, PathFishImage.substring(PathFishImage.lastIndexOf("/") + 1));
			}
			else
			{
				// No picture taken: attach the placeholder image instead
				Bitmap bImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.noimage);
				// The placeholder is re-encoded as PNG at quality 100 into noimage.png at the
				// external storage root, replacing any earlier copy, and that file is attached.
				String root = Environment.getExternalStorageDirectory().toString();
				File myDir = new File(root);
				File fl = new File (myDir, "noimage.png");
				FileOutputStream fos = new FileOutputStream(fl);
				bImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.flush();
				fos.close();
				m.SetAttachment(fl.getPath(), fl.getName());
			}
		} catch (Exception e) {
			Log.e("Error","General Exception in sending Mail!",e);
		}

		Boolean result = m.SendMail();

		if (result) {
			return 1L;
		}
		else {
			return 0L;
		}
	}

	@Override
	protected void onPostExecute(Long result) {
		if (result == 1) {
			Toast.makeText(context, context.getResources().getString(R.string.Details_UploadSent), Toast.LENGTH_LONG).show();
		}
		else {
			Toast.makeText(context, context.getResources().getString(R.string.Details_UploadSentError), Toast.LENGTH_LONG).show();
		}
	}
}
