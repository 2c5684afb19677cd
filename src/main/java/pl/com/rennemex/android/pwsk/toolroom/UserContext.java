/*
 * Holds process-wide login state: the current user, the chosen warehouse, the permission for that
 * warehouse, and every permission row loaded for the user. The three model objects are final and
 * are only cleared and refilled with copyFields, so any reference obtained from a getter follows
 * later changes. setUser must run first because it loads the permission list that
 * setWarehouseAndPermissions and the list builders read. The builders turn that list into sorted
 * warehouse models, ref lists, comma-separated ref strings, and the document types permitted by
 * the current permission.
 */
package pl.com.rennemex.android.pwsk.toolroom;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import pl.com.rennemex.android.pwsk.PwskTracer;
import pl.com.rennemex.android.pwsk.PwskUtils;
import pl.com.rennemex.android.pwsk.database.SQLAccess;
import pl.com.rennemex.android.pwsk.toolroom.database.Database;
import pl.com.rennemex.android.pwsk.toolroom.model.BaseModel;
import pl.com.rennemex.android.pwsk.toolroom.model.DocumentTypeModel;
import pl.com.rennemex.android.pwsk.toolroom.model.UserModel;
import pl.com.rennemex.android.pwsk.toolroom.model.UserPermissionModel;
import pl.com.rennemex.android.pwsk.toolroom.model.WarehouseModel;

public final class UserContext {
    public static final String TAG = "UserContext";

    /**
     * These instances are never replaced; they are mutated in place by copyFields and clear.
     */
    private static final UserModel user = new UserModel();
    private static final WarehouseModel warehouse = new WarehouseModel();
    private static final UserPermissionModel permission = new UserPermissionModel();
    private static final List<UserPermissionModel> permissionsList = new ArrayList<>();

    public static UserModel getUser() {
        return user;
    }

    public static WarehouseModel getWarehouse() {
        return warehouse;
    }

    /**
     * True when the current warehouse has a nonzero another-warehouse reference.
     */
    public static boolean isReturnToAnotherWarehouse() {
        return (getWarehouse().getAnotherWarehouseRef() != 0);
    }

    public static UserPermissionModel getPermission() {
        return permission;
    }

    public static List<UserPermissionModel> getPermissionsList() {
        return permissionsList;
    }

    /**
     * Removes the stored login and password keys, after which ToolroomUtils.getUserIdentity and
     * getUserPasswordMd5 return empty strings. The in-memory user stays as it is.
     */
    public static void resetContextUserKeys(Context context) {
        PwskUtils.getPreference(context).edit()
                .remove(ToolroomConstant.PARAM_LOGGED_USER_KEY)
                .remove(ToolroomConstant.PARAM_LOGGED_PASSWORD_KEY)
                .apply();
    }

    /**
     * Parses the current permission's document types as a JSON array. optLong yields 0 for entries
     * that are not numbers, so those entries and real zeros are skipped, as are models whose ref
     * resolves to null. Only the JSONArray constructor can throw here, and in that case the error
     * is logged and an empty list is returned.
     */
    public static List<DocumentTypeModel> getPermittedDocumentTypesList() {
        List<DocumentTypeModel> documentTypesList = new ArrayList<>();
        try {
            JSONArray permittedTypesJsonArray = new JSONArray(getPermission().getDocumentTypes());
            for (int i = 0; i < permittedTypesJsonArray.length(); i += 1) {
                long documentTypeRef = permittedTypesJsonArray.optLong(i);
                if (documentTypeRef != 0) {
                    DocumentTypeModel documentType = new DocumentTypeModel(documentTypeRef);
                    if (!documentType.isNullPwskRef()) {
                        documentTypesList.add(documentType);
                    }
                }
            }
        } catch (JSONException e) {
            PwskTracer.logDebug(TAG, PwskUtils.getExceptionMessage(e));
        }
        return documentTypesList;
    }

    /**
     * Collects working warehouses that resolve to a non-null ref and sorts them by toString.
     * String natural order is case-sensitive.
     */
    public static List<WarehouseModel> getWorkingWarehousesList() {
        List<WarehouseModel> warehousesList = new ArrayList<>();
        for (UserPermissionModel permission : getPermissionsList()) {
            if (permission.isWarehouseWorking()) {
                WarehouseModel warehouse = new WarehouseModel(permission.getWarehouseRef());
                if (!warehouse.isNullPwskRef()) {
                    warehousesList.add(warehouse);
                }
            }
        }
        warehousesList.sort(Comparator.comparing(BaseModel::toString));
        return warehousesList;
    }

    @SuppressWarnings("unused")
    private static int compareWarehouseNames(BaseModel w1, BaseModel w2) {
        return w1.toString().compareToIgnoreCase(w2.toString());
    }

    /**
     * Unlike getWorkingWarehousesList, these refs are neither sorted nor checked for null refs,
     * and they keep the order of the permission list.
     */
    public static List<Long> getWorkingWarehousesRefs() {
        List<Long> warehousesList = new ArrayList<>();
        for (UserPermissionModel permission : getPermissionsList()) {
            if (permission.isWarehouseWorking()) {
                warehousesList.add(permission.getWarehouseRef());
            }
        }
        return warehousesList;
    }

    /**
     * Clears both current objects, then copies the given warehouse. If several permissions match
     * its ref the last one wins, and if none match the permission stays cleared. This relies on
     * setUser having filled the permission list.
     */
    public static void setWarehouseAndPermissions(WarehouseModel whs) {
        getWarehouse().clear();
        getPermission().clear();
        getWarehouse().copyFields(whs);
        for (UserPermissionModel permission : getPermissionsList()) {
            if (permission.getWarehouseRef() == whs.getPwskRef()) {
                getPermission().copyFields(permission);
            }
        }
    }

    /**
     * Copies the user, resets the other state, and loads that user's permission rows. A working
     * default permission becomes current, and among several the last one wins. If there is none,
     * the last working permission in the loop wins; for example, working A and B with no default
     * selects B. If no permission is working, the permission and warehouse remain cleared.
     */
    public static void setUser(UserModel usr) {
        getUser().copyFields(usr);
        getPermissionsList().clear();
        getPermission().clear();
        getWarehouse().clear();
        try (Cursor cursor = new SQLAccess(Database.getReadable())
                .rawQuery(TAG, "select * from user_permissions where (usrp_user=?)",
                        new String[] {usr.getPwskRefString()})) {
            // moveToFirst guards the do-while, so an empty result adds nothing. The
            // try-with-resources block closes the cursor.
            if (cursor.moveToFirst()) do {
                UserPermissionModel permission = new UserPermissionModel(cursor);
                if (!permission.isNullPwskRef()) {
                    getPermissionsList().add(permission);
                    if (permission.isWarehouseWorking()
                            && permission.isWarehouseDefault()) {
                        getPermission().copyFields(permission);
                        getWarehouse().copyFields(new WarehouseModel(permission.getWarehouseRef()));
                    }
                }
            } while (cursor.moveToNext());
        }
        if (getPermission().isNullPwskRef()) {
            for (UserPermissionModel permission : getPermissionsList()) {
                if (permission.isWarehouseWorking()) {
                    getPermission().copyFields(permission);
                    getWarehouse().copyFields(new WarehouseModel(permission.getWarehouseRef()));
                }
            }
        }
    }

    /**
     * When the flag is true, only the current permission's warehouse ref is returned. Otherwise
     * the working refs are joined with commas; for example, refs 3 and 7 give "3,7". With no
     * working permission the result is empty.
     */
    public static String buildWorkingWarehousesRefsList(boolean isOnlyUsersDefaultWarehouse) {
        StringBuilder whsList = new StringBuilder();
        if (isOnlyUsersDefaultWarehouse) {
            whsList.append(getPermission().getWarehouseRef());
        } else {
            for (UserPermissionModel permission : getPermissionsList()) {
                if (permission.isWarehouseWorking()) {
                    whsList.append((whsList.length() == 0) ? "" : ",");
                    whsList.append(permission.getWarehouseRef());
                }
            }
        }
        return whsList.toString().trim();
    }

    /**
     * Joins warehouse-to refs, leaving out the current warehouse. For example, a current warehouse
     * of 3 and warehouse-to permissions on 3, 5 and 8 give "5,8".
     */
    public static String buildWarehousesToRefsList() {
        StringBuilder whsList = new StringBuilder();
        for (UserPermissionModel permission : getPermissionsList()) {
            if (permission.isWarehouseTo()
                    && (permission.getWarehouseRef() != getWarehouse().getPwskRef())) {
                whsList.append((whsList.length() == 0) ? "" : ",");
                whsList.append(permission.getWarehouseRef());
            }
        }
        return whsList.toString().trim();
    }

    /**
     * Reloads the user's row by ref and compares six fields with the copy made in setUser. Any
     * single difference makes the result false.
     */
    public static boolean isUserDataUnchanged() {
        UserModel changedUser = new UserModel("select * from users where (usr_pwsk_ref=?)",
                new String[]{getUser().getPwskRefString()});
        return changedUser.getName().equals(getUser().getName())
                && changedUser.getLogin().equals(getUser().getLogin())
                && changedUser.getPassword().equals(getUser().getPassword())
                && changedUser.getUhfCode().equals(getUser().getUhfCode())
                && changedUser.getBarcode().equals(getUser().getBarcode())
                && changedUser.getPermissionList().equals(getUser().getPermissionList());
    }

}
