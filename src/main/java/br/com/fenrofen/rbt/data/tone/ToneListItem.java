/*
 * Provides a tone row view that inflates rbt_tone_list_item into itself and defers binding and the
 * rest of its behaviour to ToneBaseListItem. It reports itself as not a banner and exposes the
 * inherited opened flag.
 */
package br.com.fenrofen.rbt.data.tone;

import android.content.Context;
import android.view.LayoutInflater;

import br.com.fenrofen.rbt.R;
import br.com.fenrofen.rbt.data.model.tone.Tone;

public class ToneListItem extends ToneBaseListItem {

  /**
   * Action names for showing and hiding a row's options; this class itself never sends them.
   */
  public static final String LOCAL_BROADCAST_ITEM_OPTIONS_SHOW = "br.com.fenrofen.rbt.tone.ToneListItem.LOCAL_BROADCAST_ITEM_OPTIONS_SHOW";
  public static final String LOCAL_BROADCAST_ITEM_OPTIONS_HIDE = "br.com.fenrofen.rbt.tone.ToneListItem.LOCAL_BROADCAST_ITEM_OPTIONS_HIDE";




  public ToneListItem(Context context) {
    super(context);
  }

  @Override
  protected void init() {
    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // The layout is attached before super.init() runs, so the child views already exist when the
    // base initialization executes.
    inflater.inflate(R.layout.rbt_tone_list_item, this, true);

    super.init();
  }

  @Override
  public void onBindViewHolder(Tone tone, int position) {
    super.onBindViewHolder(tone, position);

  }

  @Override
  protected boolean isBanner() {
    return false;
  }

  @Override
  public boolean isOpened(){
    return opened;
  }

}
