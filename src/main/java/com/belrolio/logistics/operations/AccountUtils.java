/*
 * Picks accounts by role: hauler accounts are filtered in memory from the current user's accounts,
 * while operator accounts come from an AccountDao lookup by type.
 */
package com.belrolio.logistics.operations;

import com.belrolio.logistics.dao.AccountDao;
import com.belrolio.logistics.model.Account;

import java.util.ArrayList;
import java.util.List;

public class AccountUtils {

  public static List<Account> getHaulerAccounts() {
    List<Account> accounts = new ArrayList<>();
    for(Account account : CurrentUser.getCurrentUser().getAccounts()) {
      if(account.isHaulerAccount()) {
        accounts.add(account);
      }
    }
    return accounts;
  }

  public static List<Account> getOperatorAccounts() {
    return AccountDao.getInstance().getAccountsByType(Account.AccountType.OPERATOR);
  }
}
