/*
 * Plain ArrayList of Account objects with no added behaviour.
 */
package com.gallador.mobile.chat.account;

import java.util.ArrayList;

public class Accounts extends ArrayList<Account> {
}
