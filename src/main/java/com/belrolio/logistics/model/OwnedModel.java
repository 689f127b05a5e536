package com.belrolio.logistics.model;

/**
 * Model that belongs to a specific account
 * 
 */
public abstract class OwnedModel extends AbstractModel {

  /**
   * Fixed at construction; an owned model never changes account.
   */
  private final long accountId;

  protected OwnedModel(long id, long createdTimestamp, long updatedTimestamp, long accountId) {
    super(id, createdTimestamp, updatedTimestamp);
    this.accountId = accountId;
  }

  /**
   * Returns the accountId
   * 
   * @return
   */
  public long getAccountId() {
    return accountId;
  }

}
