/*
 * Lists stored history entries by their formatted timestamps and opens CheckInfoActivity with the
 * chosen entry's text. The clear button empties the store and reloads the list. getData fills the
 * parallel text and time arrays, which setList and selectItem index by list position.
 */
package kr.dormelor.angel_taxi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

import kr.dormelor.R;
import kr.dormelor.common.HistoryManager;
import kr.dormelor.common.Result;

public class HistoryActivity extends Activity {
	
	private HistoryManager historyManager;
	
	/**
	 * text[i] and time[i] describe the same history item, shown at position i of the list.
	 */
	private String[] text;
	private String[] time;
	
	private ListView list;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.hitory);
		historyManager = new HistoryManager(this);
		getData();
		// setList must follow getData, because the adapter is built on the time array. It must
		// also precede the click listener, because it assigns list.
		setList();

		list.setOnItemClickListener(
				new ListView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view, int position, long id){
						selectItem(position);					
					}
				}
		);

		/* Rearrange components */
		ViewRearrangeManager.rearrange(this,R.id.button_clear,ViewRearrangeManager.LINEAR_LAYOUT,false);
		
		Button button_clear = (Button)findViewById(R.id.button_clear);
		button_clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clear();
			}
		});
		
		super.onCreate(savedInstanceState);
	}
	
	public void selectItem(int position){
		
		Intent intent = new Intent(HistoryActivity.this,CheckInfoActivity.class);
		
		intent.putExtra("info",text[position]);
		// The entry is reopened as an OK check with its original info and formatted date.
		intent.putExtra("type","OK");
		intent.putExtra("date",time[position]);
		
		startActivity(intent);		
	}
	
	public void getData(){
		// History is trimmed first, so the arrays reflect the store after trimming.
		historyManager.trimHistory();
		List<Result> result = historyManager.getHistoryItems();
		text = new String[result.size()];
		time = new String[result.size()];
	
		for(int i = 0;i < result.size();i++){
			text[i] = result.get(i).getText();
			// Timestamps are formatted in the default locale's date-time style.
			time[i] = DateFormat.getDateTimeInstance().format(new Date(result.get(i).getTimestamp()));
		}
	}
	
	public void setList(){
		ArrayAdapter adapter = new ArrayAdapter(this,R.layout.list_view,time);
		list = (ListView)findViewById(R.id.list_history);
		list.setAdapter(adapter);
	}
	
	public void clear(){
		historyManager.clearHistory();
		// A new adapter is built on the rebuilt arrays, so the list reflects the cleared store at
		// once.
		getData();
		setList();		
	}
}
