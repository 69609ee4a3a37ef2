/*
 * Team store with UserStoreImpl's lookups plus the queryTeam(teamId) alias.
 */
package com.calvevik.date.message.user;

public class UserManagerImpl extends UserStoreImpl implements UserManager {
}
