package com.velvalin.hzphcard.adapter;

import android.content.Context;

/**
 * Grid of banks the user can follow: BankAdapter's selectable bank chips.
 */
public class AttentionBankAdapter extends BankAdapter {

    public AttentionBankAdapter(Context context) {
        super(context);
    }
}
