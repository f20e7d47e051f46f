/*
 * Supplies the expansion-file downloader service with its licensing public key, salt bytes and
 * alarm receiver class name, each returned from a constant.
 */
package com.downloader;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

public class SampleDownloaderService extends DownloaderService {
	
    private static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";
    private static final byte[] SALT = new byte[] { 1, 2, 3, 4,
                    5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15,
                    16, 17, 18, 19, 20
    };

    @Override
    public String getPublicKey() {
            return BASE64_PUBLIC_KEY;
    }

    @Override
    public byte[] getSALT() {
            // Returns the same array instance on each call, so a caller that changes its contents
            // changes later results.
            return SALT;
    }

    @Override
    public String getAlarmReceiverClassName() {
            return SampleAlarmReceiver.class.getName();
    }

}
