package com.Dalsavik.fishtrace;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

//INPUT
//context of activitity
//URI
//File Path


public class CopyFile {


    /**
     * Copies the content at uri into a new file. Any exception is only logged, so the caller gets
     * no signal of failure.
     */
    public static void copyFile(Context context, Uri uri, String StrPath)
    {
        try
        {
            //creating destination file
            File oFilePath;
            oFilePath = new File(StrPath);
            //creating a temporary file path for creating folder
            File temp_oFilePath = new File(oFilePath.getAbsolutePath());
            //checking if the path exist or not
            File oFile = temp_oFilePath.getParentFile();
            // Missing parent folders are created first. The result of mkdirs is not checked.
            if(!oFile.exists())
            {
                oFile.mkdirs();
            }
            DocumentFile outputFile = DocumentFile.fromFile(new File(StrPath));
            // createFile returns null when it cannot create the file. getUri then throws, which
            // ends in the catch below.
            outputFile = outputFile.createFile("image/jpg", "");

            //Reading from source URI
            InputStream inputStream = context.getContentResolver().openInputStream(uri);

            //writing to external File
            OutputStream outputStream =  context.getContentResolver().openOutputStream(outputFile.getUri());

            byte[] buffer = new byte[2048];
            int len;
            // A read may fill less than the 2048-byte buffer, so only len bytes are written.
            while ((len = inputStream.read(buffer)) != -1)
                outputStream.write(buffer,0,len);

            inputStream.close();
            outputStream.flush();
            outputStream.close();

        }catch (Exception e)
        {
            Log.e("Error","General Exception in copyFile!",e);
        }
    }
}
