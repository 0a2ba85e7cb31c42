package com.dordatix.connect.call;

import com.dordatix.connect.database.AppDatabase;
import com.dordatix.connect.database.dao.BannerDao;
import com.dordatix.connect.database.dao.ContentBanner;
import com.dordatix.connect.util.AnalyticsEvent;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class CallEventUtils {

    /**
     * The events of a batch that can be shown (an id and a video, image or gif). Stored banners
     * that the new batch no longer holds are deleted.
     */
    public static List<CallEvent> buildEvents(List<CallEvent> events, AppDatabase db) {
        List<CallEvent> contentEvents = new ArrayList<>();
        Set<String> ids = new HashSet<>();
        for (CallEvent event : events) {
            if (event.getId() != null && (event.getVideo() != null || event.getImage() != null || event.getGif() != null)) {
                contentEvents.add(event);
                ids.add(event.getId());
            }
        }
        if (db != null) {
            BannerDao dao = db.getBannerDao();
            for (Object banner : dao.getAll()) {
                if (!ids.contains(((ContentBanner) banner).getBannerId())) {
                    dao.delete((ContentBanner) banner);
                }
            }
        }
        return contentEvents;
    }

    // A user with an active subscription is an existing user.
    public static boolean isExistingUser(UserSubscriptionDto user) {
        return user != null && "active".equalsIgnoreCase(user.status);
    }

    // "existing" or "new", for the subscription map the app sends.
    public static Object getUserStatus(HashMap<String, Object> subscription) {
        Gson gson = new Gson();
        UserSubscriptionDto user = subscription == null ? null : gson.fromJson(gson.toJson(subscription), UserSubscriptionDto.class);
        return isExistingUser(user) ? AnalyticsEvent.EXISTING.value() : AnalyticsEvent.NEW.value();
    }
}
