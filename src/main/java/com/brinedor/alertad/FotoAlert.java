package com.brinedor.alertad;

/** An ad alert of the ad network; no network runs here, so none is ever made. */
public class FotoAlert {
}
