/*
 * Callback that receives the balance query's card, possibly null, and its collected messages.
 */
package com.zaltetro.bitsdk.task.listener;

import com.zaltetro.bitsdk.dao.Settings;
import com.zaltetro.bitsdk.dao.Tarjeta;

import java.util.List;

public interface IConsultaSaldoListener {
	
	void finalizeConsultaSaldo(Tarjeta resultado, List<Settings> messages);

}
