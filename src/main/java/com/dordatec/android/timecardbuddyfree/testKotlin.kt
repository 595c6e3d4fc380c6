/*
 * Declares an empty class with no properties, methods or constructor parameters.
 */
package com.dordatec.android.timecardbuddyfree

/**
 * Instances get only the default constructor and methods inherited from Any.
 */
class testKotlin
