/*
 * Tracks fragment navigation per numbered flow alongside the FragmentManager back stack, and
 * broadcasts the current screen name locally after each move. goToFragment runs a transaction
 * shaped by bit flags and appends a reference, named by the fragment's simple class name, to the
 * flow, creating the flow on first use. doBack and goHome trim those references and pop the back
 * stack to match. Each flow keeps its references oldest first, so the last entry is the current
 * screen.
 */
package com.fenrofen.lib.navigation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenrofen.lib.utils.MLog;
import com.fenrofen.libdownload.R;

import java.util.ArrayList;

public class NavigationManager
{
	public static final String BROADCAST_CURRENT_SCREEN 		= "com.fenrofen.lib.navigation.BROADCAST_CURRENT_SCREEN";
	public static final String BROADCAST_EXTRA_FRAGMENT_NAME 	= "BROADCAST_EXTRA_FRAGMENT_NAME";
	
	/**
	 * Bit flags combined with | into goToFragment's nvTransFlags; ALPHA takes precedence over
	 * TRANSLATION when both are set.
	 */
	public static final int FRAG_TRANS_ALPHA = 1 << 0;
	public static final int FRAG_TRANS_TRANSLATION = 1 << 1;
	public static final int FRAG_TRANS_ADD_BACK_STACK = 1 << 2;
	public static final int FRAG_TRANS_ADD_INSTEAD_OF_REPLACE = 1 << 3;
	public static final int FRAG_TRANS_IS_TOP = 1 << 4;
	
	private static final String TAG = "com.fenrofen.lib.navigation.NavigationManager";
	/**
	 * Flows in creation order; index 0 keeps its base reference in removeCurrentFragmentReference
	 * and is the one printed by printNavigationLog.
	 */
	private ArrayList<Flow> flows = new ArrayList<>();
	protected NavigationManager()
	{
		super();
	}

	public String getCurrentName(int flowId)
	{
		Flow flow = getFlowById(flowId);

		if (flow == null)
			return null;

		return flow.getCurrentName();
	}

	/**
	 * Counts only references added with the back-stack flag, not every tracked screen.
	 */
	public int getTransactionsCount(int flowId)
	{
		Flow flow = getFlowById(flowId);
		if (flow == null)
			return 0;

		return flow.getNamesCount();
	}

	public void clearAll()
	{
		flows.clear();
	}

	/**
	 * Flow ids are unique because addCurrentTransaction reuses an existing flow, so removing the
	 * first match removes the whole flow.
	 */
	public void clear(int flowId)
	{
		for(int i = 0; i < flows.size(); i++)
		{
			if(flows.get(i).flowId == flowId)
			{
				flows.remove(i);
				break;
			}
		}
	}

	private Flow getFlowById(int flowId)
	{
		for (Flow flow : flows)
		{
			if (flow.flowId == flowId)
				return flow;
		}

		return null;
	}

	private void addCurrentTransaction(int flowId, String name, boolean addBackStack)
	{
		for (Flow flow : flows)
		{
			if (flow.flowId == flowId)
			{
				flow.addName(name, addBackStack);
				return;
			}
		}

		// Must add a new flow
		ArrayList<FragmentReference> fragmentReferences = new ArrayList<>();
		fragmentReferences.add(new FragmentReference(name, addBackStack));
		flows.add(new Flow(flowId, fragmentReferences));
	}

	/**
	 * Only the flow at list index 0 keeps its base reference; any other flow can be emptied, and
	 * an empty flow is dropped, so getCurrentName for that id then returns null.
	 */
	private String removeCurrentFragmentReference(int flowId)
	{
		for (int i = 0; i < flows.size(); i++)
		{
			if (flows.get(i).flowId == flowId)
			{
				String removedName = flows.get(i).removeCurrentFragmentReference(i == 0);

				if(flows.get(i).fragmentReferences.size() == 0)
					flows.remove(i);

				return removedName;
			}
		}

		return null;
	}
	
	/**
	 * Example: flags TRANSLATION | ADD_BACK_STACK (value 6) set the slide animations, replace the
	 * container content, record a reference with addBackStack true, and, as IS_TOP is clear, add
	 * the transaction to the back stack under the class name. ADD_BACK_STACK affects only the
	 * tracked reference; IS_TOP alone decides the real back stack entry.
	 */
	public void goToFragment(Context c, FragmentManager fragmentManager, Fragment fragment, Bundle args, int wrapLayoutId, int nvTransFlags, int flowId)
	{
		FragmentTransaction transaction = fragmentManager.beginTransaction();

		if (args != null)
			fragment.setArguments(args);

		// Custom Animation
		if ((nvTransFlags & FRAG_TRANS_ALPHA) == FRAG_TRANS_ALPHA)
		{
			transaction.setCustomAnimations(R.anim.alpha_enter_anim, R.anim.alpha_exit_anim, R.anim.alpha_enter_anim, R.anim.alpha_exit_anim);
		} else if ((nvTransFlags & FRAG_TRANS_TRANSLATION) == FRAG_TRANS_TRANSLATION)
			transaction.setCustomAnimations(R.anim.enter_anim, R.anim.exit_anim, R.anim.enter_back_anim, R.anim.exit_back_anim);

		// ADD Instead of Replace
		if ((nvTransFlags & FRAG_TRANS_ADD_INSTEAD_OF_REPLACE) == FRAG_TRANS_ADD_INSTEAD_OF_REPLACE)
			transaction.add(wrapLayoutId, fragment);
		else
			transaction.replace(wrapLayoutId, fragment);

		// Two instances of the same class share this name, so doBack treats consecutive ones as
		// one screen.
		String fragmentName = getFragmentName(fragment);

		// Keep track of all the screens
		if ((nvTransFlags & FRAG_TRANS_ADD_BACK_STACK) == FRAG_TRANS_ADD_BACK_STACK)
		{
			addCurrentTransaction(flowId, getFragmentName(fragment), true);
		} else
			addCurrentTransaction(flowId, getFragmentName(fragment), false);

		// Go back to previous Screen
		if ((nvTransFlags & FRAG_TRANS_IS_TOP) != FRAG_TRANS_IS_TOP){
			transaction.addToBackStack(fragmentName);
		}

		// The reference is recorded before this, so the broadcast below already reports the new
		// screen.
		transaction.commitAllowingStateLoss();
		sendCurrentScreenBroadcast(c, flowId);
	}
	
	/**
	 * Returns false when the flow has no references; the broadcast is attempted either way but is
	 * skipped when the flow no longer has a current name.
	 */
	public boolean doBack(Context c, FragmentManager fragmentManager, int flowId)
	{
		String tag = removeCurrentFragmentReference(flowId);

		if (tag != null)
		{
			// Inclusive pop removes the most recent back stack entry named tag and every entry
			// above it.
			fragmentManager.popBackStack(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			sendCurrentScreenBroadcast(c, flowId);
			return true;
		}
		else
		{
			sendCurrentScreenBroadcast(c, flowId);
			return false;
		}
	}
	
	private void sendCurrentScreenBroadcast(Context c, int flowId)
	{
		String name = getCurrentName(flowId);

		if (name == null)
		{
			return;
		}

		Intent intent = new Intent(BROADCAST_CURRENT_SCREEN);
		intent.putExtra(BROADCAST_EXTRA_FRAGMENT_NAME, name);

		LocalBroadcastManager.getInstance(c).sendBroadcast(intent);
	}

	/**
	 * Resets the flow to its first reference and then pops every entry of the FragmentManager's
	 * back stack, not only those belonging to this flow.
	 */
	public void goHome(int flowId, Context context, FragmentManager fm)
	{
		Flow flow = getFlowById(flowId);

		if (flow == null)
		{
			return;
		}

		if (flow.fragmentReferences != null)
		{
			if (flow.fragmentReferences.size() > 0)
			{
				//Leave only the base new Fragment
				ArrayList<FragmentReference> newRefs = flow.fragmentReferences;
				// The base is read before clearing because clear() empties this same list object.
				FragmentReference baseReference = newRefs.get(0);

				//Remove the first pushed Fragment from the list
				String lastPushedFragment = null;
				int i;
				for (i = 0; i < flow.fragmentReferences.size(); i++)
				{
					if (flow.fragmentReferences.get(i).addBackStack)
					{
						lastPushedFragment = flow.fragmentReferences.get(i).name;
						flow.fragmentReferences.remove(i);
						break;
					}
				}
				//clear them from list
				flow.fragmentReferences.clear();
				//put the base fragment
				flow.fragmentReferences.add(baseReference);
			}
		}

		//navigate back
		while (fm.popBackStackImmediate())
		{
		}

		// Reports the base reference that now remains, if the flow had any.
		sendCurrentScreenBroadcast(context, flowId);
	}

	private static String getFragmentName(Fragment fragment)
	{
		return fragment.getClass().getSimpleName();
	}

	/**
	 * Logs the first flow in the list, but reads the current name for flow id 0, which need not be
	 * the same flow.
	 */
	private void printNavigationLog(String method, FragmentManager fm)
	{
		MLog.d(TAG, "Caller: " + method);
		MLog.d(TAG, "Backstat Transactions Count: " + fm.getBackStackEntryCount());
		MLog.d(TAG, "--- Default Flow ---");
		if (flows != null && flows.size() >= 1)
		{
			Flow flow = flows.get(0);

			if (flow != null)
			{
				MLog.d(TAG, "Size: " + flow.fragmentReferences.size());
				for (FragmentReference fr : flow.fragmentReferences)
				{
					MLog.d(TAG, "Name: " + fr.name + "\tBackstack: [" + (fr.addBackStack ? "X" : " ") + "]");
				}
				MLog.d(TAG, "--- Default Flow END ---");
			} else
			{
				MLog.d(TAG, "--- Default Flow NULL ---");
			}
		} else
		{
			MLog.d(TAG, "--- FLOWS NULL ---");
		}

		MLog.d(TAG, "Current Name: " + getCurrentName(0));
		MLog.d(TAG, "-----------------------------------------------------------------------------------");
	}

	private static class Flow
	{
		int flowId;
		ArrayList<FragmentReference> fragmentReferences;

		public Flow(int flowId, ArrayList<FragmentReference> fragmentReferences)
		{
			this.flowId = flowId;
			this.fragmentReferences = fragmentReferences;
		}

		/**
		 * New references go to the end, which getCurrentName treats as the current screen.
		 */
		public void addName(String name, boolean addStack)
		{
			fragmentReferences.add(new FragmentReference(name, addStack));
		}

		public String getCurrentName()
		{
			if (fragmentReferences.size() == 0)
				return null;

			return fragmentReferences.get(fragmentReferences.size() - 1).name;
		}

		/**
		 * Walks from the newest reference back. Entries are removed while they share the newest
		 * name, and the first differing one stops the walk. Index 0 without the back-stack flag
		 * stays when keepLast is true. Example: [A, B*, B*] with keepLast leaves [A] and returns "B".
		 */
		public String removeCurrentFragmentReference(boolean keepLast)
		{
			if (fragmentReferences.size() == 0)
				return null;

			FragmentReference rTransaction = null, lastTransaction;

			for (int i = fragmentReferences.size() - 1; i >= 0; i--)
			{
				lastTransaction = fragmentReferences.get(i);

				if (rTransaction == null)
					rTransaction = lastTransaction;

				if (fragmentReferences.get(i).addBackStack)
				{
					if (!rTransaction.name.equals(lastTransaction.name))
					{
						break;
					} else
					{
						fragmentReferences.remove(i);
					}
				} else
				{
					// Index 0 without the back-stack flag ends the walk without a name check; with
					// keepLast false it is removed even when its name differs, e.g. [A, B] leaves
					// [] and returns "B".
					if (i > 0)
					{
						if (!rTransaction.name.equals(lastTransaction.name))
						{
							break;
						}

						fragmentReferences.remove(i);

					}
					//Keep base fragment
					else
					{
						if (!keepLast)
							fragmentReferences.remove(i);

						break;
					}

				}
			}
			if (rTransaction == null)
				return null;

			return rTransaction.name;
		}

		/**
		 * Example: [A, B*, C*], where * marks the back-stack flag, gives 2.
		 */
		public int getNamesCount()
		{
			if (fragmentReferences == null)
				return 0;

			int transactions = 0;
			for (FragmentReference ref : fragmentReferences)
			{
				if (ref.addBackStack)
				{
					transactions++;
				}
			}

			return transactions;
		}
	}

	/**
	 * One tracked screen: the fragment's simple class name plus whether FRAG_TRANS_ADD_BACK_STACK
	 * was set when it was shown.
	 */
	private static class FragmentReference
	{
		public String name;
		boolean addBackStack;

		FragmentReference(String name, boolean addBackStack)
		{
			this.name = name;
			this.addBackStack = addBackStack;
		}
	}
}
