package com.fenrofen.lib.pushing;

import android.content.Context;

/**
 * tryConnect ignores both arguments, so passing null for either has no effect.
 */
public class PushingController {

    /**
     * No realiza ninguna acción.
     *
     * @param context Contexto para realizar la acción
     * @param activityClass Clase de la actividad
     */
    public static void tryConnect(Context context, Class activityClass){

    }

}
