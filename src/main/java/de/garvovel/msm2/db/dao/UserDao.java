/*
 * Manages the single user record, caching the first row from getAll in a field. Reads go through
 * get, which loads the record lazily. clear drops the cache so the next read reloads it from the
 * table. Setters change the cached object and then persist it with update.
 */
package de.garvovel.msm2.db.dao;

import de.garvovel.base.sys.util.Util;
import de.garvovel.msm2.app.MSMDeviceID;
import de.garvovel.msm2.db.dao.migration.MigratedUserDao;
import de.garvovel.msm2.db.to.UserTO;

import java.util.List;

public final class UserDao extends MigratedUserDao {
    public static final UserDao INSTANCE = new UserDao();

    private UserTO user;

    public void clear() {
        user = null;
    }

    /**
     * An existing user gets new credentials and the device lock is reset to false. With no user, a
     * new one is inserted and cached, or null is cached if the insert fails.
     */
    public void set(String username, String password) {
        UserTO user = get();

        if (user != null) {
            user.setEmail(username);
            user.setPassword(password);
            user.setDeviceLocked(false);
            update(user);
        } else {
            this.user = create(username, password);
        }
    }

    public boolean updatePassword(String password) {
        if (Util.valid(password)) {
            UserTO user = get();

            if (user != null) {
                user.setPassword(password);
                return update(user);
            }
        }

        return false;
    }

    public String getEmail() {
        return get() != null ? get().getEmail() : null;
    }

    public String getPassword() {
        return get() != null ? get().getPassword() : null;
    }

    public boolean isDeviceLocked() {
        return get() != null && get().isDeviceLocked();
    }

    public void setDeviceLocked(boolean locked) {
        UserTO user = get();

        if (user != null) {
            user.setDeviceLocked(locked);
            update(user);
        }
    }

    /**
     * A stored empty ID is replaced by a generated one, which is set on the user and handed to
     * ensureMissingDeviceIDColumn. Without a user, a new ID is generated on each call and nothing
     * is stored.
     */
    public String getDeviceID() {
        UserTO user = get();

        if (user != null) {
            String deviceID = user.getDeviceID();

            if (Util.isEmpty(deviceID)) {
                deviceID = MSMDeviceID.generate();

                if (Util.valid(deviceID)) {
                    user.setDeviceID(deviceID);
                    ensureMissingDeviceIDColumn(user);
                }
            }

            return deviceID;
        } else {
            return MSMDeviceID.generate();
        }
    }

    /**
     * Reloads only while the cache is null, so an empty table is queried again on every call.
     */
    private UserTO get() {
        if (user == null) {
            List<UserTO> users = getAll();

            if (users != null && !users.isEmpty())
                user = users.get(0);
        }

        return user;
    }

    private UserTO create(String username, String password) {
        UserTO user = new UserTO(username, password);
        // Returns null when insert reports failure.
        return !insert(user) ? null : user;
    }
}
