package com.Dalsavik.fishtrace;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;

/**
 * Each public method sets IsLastBitmapLandscape only when decoding succeeds. It keeps its previous
 * value when the noimage placeholder is returned.
 */
public class CompressImage {

    public static Boolean IsLastBitmapLandscape =true;

    public static Bitmap GetCompressedImage(Context context, String Path, int size)// Gets the image as path and size to compress
    {
        Bitmap bitmap = null;
        int scale=1;
        BitmapFactory.Options options = new BitmapFactory.Options();// Factory class of android which lets you create a Bitmap object from various sources, including files, streams, and byte-arrays.
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(Path, options); // Only reads the image bounds into options, no pixel memory is allocated


        // Scale grows while both halved dimensions still reach size. For 4000x3000 with size 500,
        // it stops at 4, because 3000/4/2 is 375, which is below 500.
        while((options.outWidth/scale/2>=size) && (options.outHeight/scale/2>=size))
            scale++;

        // The decoder rounds inSampleSize down to a power of two, so 3 acts as 2. Here 4 yields
        // 1000x750.
        options.inSampleSize = scale;
        options.inJustDecodeBounds = false;
        bitmap = BitmapFactory.decodeFile(Path, options);

        if(bitmap!=null)
        {

            if( bitmap.getWidth()>bitmap.getHeight() )
                IsLastBitmapLandscape=true;
            else
                IsLastBitmapLandscape=false;

        }
        else {
            // decodeFile returns null for a missing or undecodable file, so the bundled
            // placeholder is returned instead.
            bitmap = BitmapFactory.decodeResource(context.getResources(),R.drawable.noimage);
        }


        return bitmap;
    }





    public static Bitmap GetCompressedImage( Context context ,Bitmap bitmap,int size)
    {

        int scale=1;

        //loop until we get scale

        while((bitmap.getWidth()/scale/2>=size) && (bitmap.getHeight()/scale/2>=size))
            scale++;

        Matrix matrix = new Matrix();
        RectF rectsource = new RectF(0,0,bitmap.getWidth(),bitmap.getHeight());
        RectF rectdest = new RectF(0,0,bitmap.getWidth()/scale,bitmap.getHeight()/scale);

        matrix.setRectToRect(rectsource,rectdest, Matrix.ScaleToFit.CENTER);

        bitmap = Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(),bitmap.getHeight(),matrix,true);

        if (bitmap!=null)
        {
            if( bitmap.getWidth()>bitmap.getHeight() )
                IsLastBitmapLandscape=true;
            else
                IsLastBitmapLandscape=false;
        } else
        {
            bitmap = BitmapFactory.decodeResource(context.getResources(),R.drawable.noimage);
        }


        return bitmap;

    }






    public static Bitmap GetCompressedImageWithHeight(Context context,String Path, int size)// Gets the image as path and scales it to a height of 512
    {
        Bitmap bitmap;

        BitmapFactory.Options options = new BitmapFactory.Options();// Factory class of android which lets you create a Bitmap object from various sources, including files, streams, and byte-arrays.
        options.inJustDecodeBounds = false;
        // This decodes at full resolution before scaling, so peak memory is the whole image.
        bitmap = BitmapFactory.decodeFile(Path, options);

        // The height is fixed at 512 and the width keeps the ratio. For 4000x3000, the width is
        // round(682.67) = 683.
        if(bitmap!=null)
        {
            //Creating a scaled bitmap with a height of 512, keeping the aspect ratio
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap,Math.round(bitmap.getWidth()/	(float)bitmap.getHeight()*512 ),512,false); //Input Image and new width
            bitmap = scaledBitmap;

            if( bitmap.getWidth()>bitmap.getHeight() )
                IsLastBitmapLandscape=true;
            else
                IsLastBitmapLandscape=false;

        }
        else
        {
            bitmap = BitmapFactory.decodeResource(context.getResources(),R.drawable.noimage);
        }



        return bitmap;
    }


}
