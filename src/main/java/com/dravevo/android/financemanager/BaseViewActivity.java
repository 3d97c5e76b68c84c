/*
 * Adds no members; subclasses inherit BaseActivity's progress dialog and abstract onDelete.
 */
package com.dravevo.android.financemanager;

public abstract class BaseViewActivity extends BaseActivity {
}
