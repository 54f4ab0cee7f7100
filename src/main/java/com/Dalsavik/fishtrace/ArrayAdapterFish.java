/*
 * Binds each catch record in a list to a row view that shows a thumbnail, a title with a count,
 * the size and weight in the chosen units, the date, the water and a wind arrow. For every row,
 * getView reads the display units from Data.ReadSettings. While binding, it may also repair stored
 * files: it builds a missing thumbnail from the full image through CompressImage and
 * SaveThumbnail. It also copies an image that lies outside an "original/" folder into the app's
 * files directory and writes the new path back through Data. A one-element list whose only record
 * has an empty Date is shown as the "no fishes" placeholder.
 */
package com.Dalsavik.fishtrace;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Locale;

public class ArrayAdapterFish extends ArrayAdapter<strData> {
	private Context context;
	/**
	 * The same list handed to ArrayAdapter; getView indexes it directly and may change a record's
	 * PathToImage in place.
	 */
	private List<strData> aFishData;

	public ArrayAdapterFish(Context context, List<strData> objects) {
		super(context, R.layout.list_item_fishrow, objects);
		this.context = context;
		this.aFishData = objects;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// A fresh row is inflated on every call and convertView is never reused, so no view state
		// carries over between rows.
		View rowView = inflater.inflate(R.layout.list_item_fishrow, parent, false);

		ImageView imgView = rowView.findViewById(R.id.img_fish);
		TextView txtViewTitle = rowView.findViewById(R.id.txt_title);
		TextView txtViewWeightSize = rowView.findViewById(R.id.txt_subtitle);
		LinearLayout linLayoutText = rowView.findViewById(R.id.lin_layout_text);
		ImageView imgWindArrow = rowView.findViewById(R.id.img_windarrow);
		strSettings settings = Data.ReadSettings(context);

		String _date = aFishData.get(position).Date;
		if ((_date.equals("")) && (aFishData.size() == 1)) // No fishes in database! But the simple message entry was shown (with one Fish entry) --> no image available!
		{
			imgView.setImageResource(R.drawable.noimage);
			txtViewTitle.setText(context.getResources().getString(R.string.ArrayAdapter_NoFishes));
			txtViewWeightSize.setText("");
		} else {
			if (aFishData.get(position).PathToThumbnail.equals("")) // no Thumbnail available, so show default image
				imgView.setImageResource(R.drawable.noimage);
			else {
				File pathToThumbnail = new File(aFishData.get(position).PathToThumbnail);
				if (!pathToThumbnail.exists()) //no Thumbnail available --> so Compress original image und save as Thumbnail
				{
					File pathToImage = new File(aFishData.get(position).PathToImage);
					if (pathToImage.exists()) //is the original image available?
					{
						// The thumbnail is built from the image's current path, before the
						// relocation step below may move the image; 128 is the size argument
						// handed to CompressImage.
						Bitmap bm128 = CompressImage.GetCompressedImage(context, pathToImage.getAbsolutePath(), 128);
						SaveThumbnail(bm128, pathToThumbnail);
					}
				}
				// The test lowercases the whole path, so a path containing "original/" anywhere,
				// in any case, is left where it is.
				if (!(aFishData.get(position).PathToImage.toLowerCase(Locale.getDefault()).contains("original/"))) // path to image is set but is not in the "original" folder! --> copy image to the correct position and update the data
				{
					File pathToImage = new File(aFishData.get(position).PathToImage);
					if (pathToImage.exists()) //is the image available?
					{
						// The target keeps the file name, e.g. an image named a.jpg goes to the
						// files directory under original/a.jpg.
						String newPathToImage = context.getApplicationContext().getFilesDir() + "/original/" + pathToImage.getName();

						// FileProvider builds a content URI for the file under this authority
						// string, which must match a provider the app declares; CopyFile then
						// reads the file through that URI.
						Uri uri = FileProvider.getUriForFile(context, "com.Dalsavik.fishtrace.provider", pathToImage);
						CopyFile.copyFile(context, uri, newPathToImage);

						// The index is looked up from the record before PathToImage is
						// overwritten, and the changed record is then written back at that index;
						// the list entry is the same object, so the row and the database end up
						// with the same path.
						Integer idx = Data.GetFishIndexFromData(context, aFishData.get(position));
						strData _data = aFishData.get(position);
						_data.PathToImage = newPathToImage;
						Data.ReplaceInDatabase(context, idx, _data);
					}
				}

				if (pathToThumbnail.exists()) // Path to thumbnail to load (either already existing or it was created in the lines above
					imgView.setImageBitmap(BitmapFactory.decodeFile(aFishData.get(position).PathToThumbnail));
				else
					imgView.setImageResource(R.drawable.noimage);
			}

			// display data
			Double weight = aFishData.get(position).Weight;
			Double size = aFishData.get(position).Size;

			String unit1 = ""; //cm or inch
			String unit2 = ""; //kg or lb

			if (settings.IsUnitMetric) {
				unit1 = "cm";
				unit2 = "kg";
			} else {
				unit1 = "in";
				unit2 = "lb";
				// Values are held in centimetres and kilograms and converted only for display,
				// e.g. 50 cm becomes 19.685 in, shown as 19.69, and 2 kg becomes 4.4092 lb, shown
				// as 4.41.
				size = size / 2.54; //cm to inch
				weight = weight * 2.2046; //kg to lb
			}

			// The count suffix appears only for more than one fish, e.g. a count of 3 adds " (3x)"
			// after the name.
			if (aFishData.get(position).FishCount > 1)
				txtViewTitle.setText(aFishData.get(position).Fish + " (" + aFishData.get(position).FishCount.toString() + "x)");
			else
				txtViewTitle.setText(aFishData.get(position).Fish);

			if ((aFishData.get(position).Weather.contains(","))) // no empty Weather data
			{
				int length = aFishData.get(position).Weather.length();
				// The direction is taken after the last comma, skipping the comma and one more
				// character, then trimmed; a Weather text ending in ", NW" yields NW, and a comma
				// at or next to the end yields an empty direction, which hides the arrow.
				int pos = aFishData.get(position).Weather.lastIndexOf(",") + 2;

				String windDirection;
				if (pos >= length)
					windDirection = "";
				else
					windDirection = aFishData.get(position).Weather.substring(pos).trim();

				// Sixteen compass points map to rotations in steps of 22.5 degrees rounded up at
				// halves, e.g. NNE gives 23 and ENE gives 68; the east-side points also accept
				// spellings with O for E, the west-side points do not, and any other text hides
				// the arrow.
				if (windDirection.equalsIgnoreCase("N")) {
					imgWindArrow.setRotation(0);
					imgWindArrow.setVisibility(View.VISIBLE);
				} else if (windDirection.equalsIgnoreCase("NNE") || windDirection.equalsIgnoreCase("NNO")) {
					imgWindArrow.setRotation(23);
					imgWindArrow.setVisibility(View.VISIBLE);
				} else if (windDirection.equalsIgnoreCase("NE") || windDirection.equalsIgnoreCase("NO")) {
					imgWindArrow.setRotation(45);
					imgWindArrow.setVisibility(View.VISIBLE);
				} else if (windDirection.equalsIgnoreCase("ENE") || windDirection.equalsIgnoreCase("ONO")) {
					imgWindArrow.setRotation(68);
					imgWindArrow.setVisibility(View.VISIBLE);
				} else if (windDirection.equalsIgnoreCase("E") || windDirection.equalsIgnoreCase("O")) {
					imgWindArrow.setRotation(90);
					imgWindArrow.setVisibility(View.VISIBLE);
				} else if (windDirection.equalsIgnoreCase("ESE") || windDirection.equalsIgnoreCase("OSO")) {
					imgWindArrow.setRotation(113);
					imgWindArrow.setVisibility(View.VISIBLE);
				} else if (windDirection.equalsIgnoreCase("SE") || windDirection.equalsIgnoreCase("SO")) {
					imgWindArrow.setRotation(135);
					imgWindArrow.setVisibility(View.VISIBLE);
				} else if (windDirection.equalsIgnoreCase("SSE") || windDirection.equalsIgnoreCase("SSO")) {
					imgWindArrow.setRotation(158);
					imgWindArrow.setVisibility(View.VISIBLE);
				} else if (windDirection.equalsIgnoreCase("S")) {
					imgWindArrow.setRotation(180);
					imgWindArrow.setVisibility(View.VISIBLE);
				} else if (windDirection.equalsIgnoreCase("SSW")) {
					imgWindArrow.setRotation(203);
					imgWindArrow.setVisibility(View.VISIBLE);
				} else if (windDirection.equalsIgnoreCase("SW")) {
					imgWindArrow.setRotation(225);
					imgWindArrow.setVisibility(View.VISIBLE);
				} else if (windDirection.equalsIgnoreCase("WSW")) {
					imgWindArrow.setRotation(248);
					imgWindArrow.setVisibility(View.VISIBLE);
				} else if (windDirection.equalsIgnoreCase("W")) {
					imgWindArrow.setRotation(270);
					imgWindArrow.setVisibility(View.VISIBLE);
				} else if (windDirection.equalsIgnoreCase("WNW")) {
					imgWindArrow.setRotation(293);
					imgWindArrow.setVisibility(View.VISIBLE);
				} else if (windDirection.equalsIgnoreCase("NW")) {
					imgWindArrow.setRotation(315);
					imgWindArrow.setVisibility(View.VISIBLE);
				} else if (windDirection.equalsIgnoreCase("NNW")) {
					imgWindArrow.setRotation(338);
					imgWindArrow.setVisibility(View.VISIBLE);
				} else
					imgWindArrow.setVisibility(View.GONE);
			} else
				imgWindArrow.setVisibility(View.GONE);

			// Date w/o time
			String _newDate = "";
			try {
				// Keeps the first ten characters of Date as the day; a shorter Date throws, the
				// exception is swallowed and the date line stays empty.
				_newDate = aFishData.get(position).Date.substring(0, 10);
			} catch (Exception _ex) {
			}

			// Three lines: size and weight with their units, then the date, then the water.
			txtViewWeightSize.setText(doubleToStringWithoutTrailingZeros(size) + unit1 + ", " + doubleToStringWithoutTrailingZeros(weight) + unit2 + "\n" + _newDate + "\n" + (aFishData.get(position).Water));

			linLayoutText.setBackgroundColor(Color.TRANSPARENT);
		}

		return rowView;
	}

	/**
	 * Formats with at most two decimals and drops trailing zeros, e.g. 3.10 gives 3.1 and 5.0
	 * gives 5; the decimal separator follows the default locale.
	 */
	public static String doubleToStringWithoutTrailingZeros(double value) {
		DecimalFormat format = new DecimalFormat("#.##");
		return format.format(value);
	}

	/**
	 * Writes the bitmap as PNG to the given file, replacing any earlier content; PNG is lossless,
	 * so the quality value 100 has no effect. Failures are only logged, so getView learns of them
	 * only through its later exists check on the thumbnail.
	 */
	private void SaveThumbnail(Bitmap _image, File _fil) {
		FileOutputStream out = null;

		try {
			try {
				out = new FileOutputStream(_fil);
				_image.compress(Bitmap.CompressFormat.PNG, 100, out);
			} catch (Exception e) {
				Log.e("Error", "General Exception in outstream!", e);
			}
		} finally {
			try {
				if (out != null)
					out.close();
			} catch (IOException e) {
				Log.e("Error", "General Exception in closing outstream!", e);
			}
		}
	}
}
