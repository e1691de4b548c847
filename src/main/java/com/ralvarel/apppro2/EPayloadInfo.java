/*
 * Declares an empty class with no fields or methods.
 */
package com.ralvarel.apppro2;

public class EPayloadInfo 
{
}
