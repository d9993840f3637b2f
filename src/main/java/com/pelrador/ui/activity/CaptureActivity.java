package com.pelrador.ui.activity;

/**
 * The scan screen handed to IntentIntegrator; the library's capture screen returns the scanned
 * text as this activity's result.
 */
public class CaptureActivity extends com.journeyapps.barcodescanner.CaptureActivity {
}
