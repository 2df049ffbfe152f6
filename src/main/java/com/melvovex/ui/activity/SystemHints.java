/*
 * Shows a system notice screen with a back control that closes it and a button that opens
 * LoginActivity; on creation it adds itself to the activity list kept by DataBaseEntity.
 */
package com.melvovex.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvovex.ui.R;
import com.melvovex.ui.entity.DataBaseEntity;

public class SystemHints extends BasicActivity{
	Button button;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DataBaseEntity.getInstance().getActivities().add(this);
		setContentView(R.layout.system_hints);
		TextView textView=(TextView)this.findViewById(R.id.tital);
		textView.setText("系统提示");
	   ImageView imageView =(ImageView) this.findViewById(R.id.go_back);
	   imageView.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			SystemHints.this.finish();
			
		}
	});
	   button=(Button)this.findViewById(R.id.button1);
	   button.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			// Opening login does not finish this screen, so it stays on the back stack beneath the
			// login screen.
			Intent intent=new Intent(getApplicationContext(), LoginActivity.class);
			startActivity(intent);
		}
	});
	}

}
