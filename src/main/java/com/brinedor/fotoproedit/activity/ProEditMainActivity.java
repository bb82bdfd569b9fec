package com.brinedor.fotoproedit.activity;

import com.calmedex.activity.FullscreenActivity;

/**
 * The editor hub (issue 5 writes it). Only the class that the editors' direct-save endings
 * start (with "FileName" and "ProEditTemp") is here until then.
 */
public class ProEditMainActivity extends FullscreenActivity {
}
