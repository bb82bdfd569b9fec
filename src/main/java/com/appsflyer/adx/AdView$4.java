package com.appsflyer.adx;

class AdView$4 implements Runnable {
    private static final String delayKey;
    final AdView owner;

    static {
        char[] chars = "".toCharArray();
        int length = chars.length;
        int charIndex = 0;
        if (length <= 1 || length > charIndex) {
            do {
                int keyIndex = charIndex;
                char[] working = chars;
                while (true) {
                    char ch = working[charIndex];
                    int keyCode;
                    switch (keyIndex % 7) {
                        case 0:
                            keyCode = 28;
                            break;
                        case 1:
                            keyCode = 119;
                            break;
                        case 2:
                            keyCode = 94;
                            break;
                        case 3:
                            keyCode = 103;
                            break;
                        case 4:
                            keyCode = 4;
                            break;
                        case 5:
                            keyCode = 93;
                            break;
                        default:
                            keyCode = 82;
                            break;
                    }
                    working[charIndex] = (char) (keyCode ^ ch);
                    charIndex = keyIndex + 1;
                    if (length != 0) {
                        break;
                    }
                    working = chars;
                    keyIndex = charIndex;
                    charIndex = length;
                }
            } while (length > charIndex);
        }
        delayKey = new String(chars).intern();
    }

    AdView$4(AdView owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.showAd();
        AdView.getHandler(owner).postDelayed(this, Long.parseLong((String) AdView.getConfig(owner).get(delayKey)));
    }
}
