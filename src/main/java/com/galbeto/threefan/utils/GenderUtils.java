package com.galbeto.threefan.utils;

import com.galbeto.threefan.R;

public class GenderUtils {

    /**
     * Gender icon shown on ads. Codes as in LoadPhotoUtils.getDefaultAvatar: 1 female, 2 male,
     * 4 TS, 8 MM, 16 FF, 32 MF; any other value gets the female icon.
     */
    public static int getAdGenderDrawable(int gender) {
        switch (gender) {
            case 2:
                return R.drawable.icon_gender_male;
            case 4:
                return R.drawable.icon_gender_ts;
            case 8:
                return R.drawable.icon_gender_mm;
            case 16:
                return R.drawable.icon_gender_ff;
            case 32:
                return R.drawable.icon_gender_mf;
            default:
                return R.drawable.icon_gender_female;
        }
    }
}
