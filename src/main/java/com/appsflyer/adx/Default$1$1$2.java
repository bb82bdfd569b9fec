package com.appsflyer.adx;

import android.view.View;

class Default$1$1$2 implements View.OnLongClickListener {

    final Default$1$1 owner;

    Default$1$1$2(Default$1$1 owner) {
        this.owner = owner;
    }


    @Override
    public boolean onLongClick(View v) {
        return true;
    }
}
