/*
 * Wraps a lazily resolved delegate adapter and can bypass it separately for reading and for
 * writing, according to two flags fixed at construction.
 */
package com.google.android.gms.internal;

class zzapc$1 extends zzaot {
    private zzaot bkU;
    final zzaob val$blN;
    final zzapx val$blO;
    final boolean val$blL;
    final boolean val$blM;
    final zzapc val$blP;

    zzapc$1(zzapc outer, boolean skipReading, boolean skipWriting, zzaob adapterSource, zzapx adapterKey) {
        this.val$blP = outer;
        this.val$blL = skipReading;
        this.val$blM = skipWriting;
        this.val$blN = adapterSource;
        this.val$blO = adapterKey;
    }

    // Resolves the delegate adapter on first use and caches it.
    private zzaot bd() {
        zzaot delegate = this.bkU;
        if (delegate != null) {
            return delegate;
        }
        // The outer object is passed as the zzaou together with the key; when both flags are true,
        // this lookup never happens.
        delegate = this.val$blN.zza((zzaou) this.val$blP, this.val$blO);
        this.bkU = delegate;
        return delegate;
    }

    public Object zzb(zzapy reader) {
        if (this.val$blL) {
            // The pending value is consumed so that the reader stays positioned correctly, and
            // null is returned in its place.
            reader.skipValue();
            return null;
        }
        return bd().zzb(reader);
    }

    public void zza(zzaqa writer, Object value) {
        if (this.val$blM) {
            writer.bx();
        } else {
            bd().zza(writer, value);
        }
    }
}
