/*
 * Creates the activity's PrinterClient, then registers two ReceiptMethodHandlers on this activity.
 * They are told apart by index: 0 answers brightdesk/printer and 1 answers brightdesk/desk.
 */
package com.winkels.reception;

import Y0.MethodChannel;

import android.app.Activity;
import android.os.Bundle;

import app.printer.PrinterClient;
import app.printer.ReceiptMethodHandler;

/**
 * Hosts the Flutter UI and answers its two method channels.
 */
public class MainActivity extends Activity {
    public PrinterClient printer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.printer = new PrinterClient(this);
        new MethodChannel("brightdesk/printer").setMethodCallHandler(new ReceiptMethodHandler(this, 0));
        new MethodChannel("brightdesk/desk").setMethodCallHandler(new ReceiptMethodHandler(this, 1));
    }
}
