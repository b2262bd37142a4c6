package com.peltario.mobilesecurity.SecureScanner;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Scanner;

/**
 * QR reader. The camera is a device: its feed is stood in for by one frame, the picture
 * "camera_frame.pgm" in the app's files directory (a grayscale PGM, the luminance a camera preview
 * frame gives). zxing decodes the QR code in it and the text goes back in the extra "result".
 */
public class QRScanActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try (DataInputStream in = new DataInputStream(new FileInputStream(new File(getFilesDir(), "camera_frame.pgm")))) {
            // header "P5 <width> <height> 255" and one whitespace, then a byte per pixel
            StringBuilder header = new StringBuilder();
            for (int fields = 0; fields < 4; ) {
                char c = (char) in.readUnsignedByte();
                if (Character.isWhitespace(c) && header.length() > 0 && !Character.isWhitespace(header.charAt(header.length() - 1))) fields++;
                header.append(c);
            }
            Scanner fields = new Scanner(header.toString());
            fields.next();
            int width = fields.nextInt(), height = fields.nextInt();
            byte[] frame = new byte[width * height];
            in.readFully(frame);
            String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new PlanarYUVLuminanceSource(frame, width, height, 0, 0, width, height, false)))).getText();
            setResult(RESULT_OK, new Intent().putExtra("result", text));
        } catch (IOException | ReaderException e) {
            Toast.makeText(this, "No QR code found", Toast.LENGTH_SHORT).show();
        }
        finish();
    }
}
