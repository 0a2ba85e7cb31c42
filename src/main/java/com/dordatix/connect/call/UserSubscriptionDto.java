package com.dordatix.connect.call;

/**
 * The user's subscription as the app sends it (setUserSubscriptionDTO, stored as JSON under
 * "user_subscription_dto").
 */
public class UserSubscriptionDto {
    public String status;
}
