/*
 * Picks the site actions that apply to a given site type and truck type by filtering every stored
 * action against both type ids and the current operator's account. When no actions are stored at
 * all, or none match, it reports a non-fatal exception to Crashlytics and Firebase and still
 * returns the empty list.
 */
package com.belrolio.logistics.operations;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.crash.FirebaseCrash;
import com.belrolio.logistics.dao.AccountDao;
import com.belrolio.logistics.dao.SiteActionDao;
import com.belrolio.logistics.model.Account;
import com.belrolio.logistics.model.SiteAction;
import com.belrolio.logistics.model.SiteType;
import com.belrolio.logistics.model.TruckType;

import java.util.ArrayList;
import java.util.List;

public class SiteActionLoader {

    public static List<SiteAction> findAvailableSiteActions(SiteType siteType, TruckType truckType) {
        // Every stored action is loaded and filtered in memory.
        final List<SiteAction> allActions = SiteActionDao.getInstance().getAll(null);

        // The exception is only reported, never thrown, so the method still returns a list.
        if (allActions.size() == 0) {
            final Exception noActionsException = new Exception("No Site Actions Available!");
            Crashlytics.logException(noActionsException);

            // Firebase crash reporting
            FirebaseCrash.report(noActionsException);
        }

        final List<SiteAction> availableActions = new ArrayList<>();
        // The operator's id decides which account's actions are allowed.
        final long currentCompanyId = AccountDao.getInstance().getCurrentOperator().getId();

        // Build up set of available site actions.
        for (SiteAction action: allActions) {
            // The site type and truck type must both be listed on the action. With no operator
            // selected (NO_ACCOUNT_OPERATOR), the account check is skipped and actions from every
            // account pass.
            if (action.getSiteTypeIds().contains(siteType.getId()) &&
                    action.getTruckTypeIds().contains(truckType.getId()) &&
                    (currentCompanyId == Account.NO_ACCOUNT_OPERATOR.getId() || action.getAccountId() == currentCompanyId)) {
                availableActions.add(action);
            }
        }

        if (availableActions.size() == 0) {
            final Exception availableActionsException = new Exception("No Matched Site Actions Available!");
            Crashlytics.logException(availableActionsException);

            // Firebase crash reporting
            FirebaseCrash.report(availableActionsException);
        }

        return availableActions;
    }
}
