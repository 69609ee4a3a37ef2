/*
 * Activity shell whose only job is to put a MyTeamFragment into its container under a fixed tag.
 */
package com.calvevik.date.main.me.matchmaker;

import com.calvevik.date.R;
import com.calvevik.date.base.BaseLazyActivity;

public class MyTeamActivity extends BaseLazyActivity
{
	@Override
	protected int getLayoutId()
	{
		return R.layout.activity_my_team;
	}
	
	@Override
	protected void initViews()
	{
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.act_my_team_container, MyTeamFragment.newInstance(), "MyTeamFragment")
				.commit();
		
	}
}
