package com.galbeto.threefan.event;

import com.galbeto.threefan.bean.UserProfileInfoBean;

/**
 * The profile was changed in the settings.
 */
public class UpdateProfileEvent {
    public final UserProfileInfoBean userProfileInfoBean;

    public UpdateProfileEvent(UserProfileInfoBean userProfileInfoBean) {
        this.userProfileInfoBean = userProfileInfoBean;
    }
}
