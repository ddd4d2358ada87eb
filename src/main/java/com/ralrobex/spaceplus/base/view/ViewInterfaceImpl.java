package com.ralrobex.spaceplus.base.view;

/**
 * The app's side of the module view interface: the application hands it to InterfaceManager so
 * the modules reach the app's views without depending on its classes. The modules' pages add
 * what they ask of it.
 */
public class ViewInterfaceImpl {
}
