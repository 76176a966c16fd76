/*
 * Declares a class with no members, so its instances carry no state.
 */
package com.gallador.mobile.pandumudikpreview.util;

public class ExtendedTwitterApiClient  {

}
