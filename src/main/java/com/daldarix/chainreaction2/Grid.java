/*
 * Declares the package-private class Grid, which has no fields or methods.
 */
package com.daldarix.chainreaction2;

class Grid {

}
