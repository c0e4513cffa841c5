package unnamed;

/**
 * The image table that Gfx loads from. Entry i of imageNames is image id i; imageTypes[i] picks its
 * loader, and every entry here is type 1, a plain PNG read from "/" + name + ".png". Ids 0-237 are
 * the images drawn by number (e.g. "img/157" is /img/157.png); the entries after them are the images
 * looked up by name, bare names as Gfx.findResourceIndex compares them: the sprites' PNGs, the
 * logos, the skill and buff sprites named in Effect.spriteNames and Effect.effectNames, and the
 * maps' tile sets (TileSheet.load finds the image by the tile set's path, "/map/t0" -> "map/t0").
 * pngHeader, pngFooter and resourceFiles serve only the packed types 4 and 5, which no entry uses.
 */
public interface Resources
{
	String[] imageNames={
		"img/0","img/1","img/2","img/3","img/4","img/5","img/6","img/7","img/8","img/9",
		"img/10","img/11","img/12","img/13","img/14","img/15","img/16","img/17","img/18","img/19",
		"img/20","img/21","img/22","img/23","img/24","img/25","img/26","img/27","img/28","img/29",
		"img/30","img/31","img/32","img/33","img/34","img/35","img/36","img/37","img/38","img/39",
		"img/40","img/41","img/42","img/43","img/44","img/45","img/46","img/47","img/48","img/49",
		"img/50","img/51","img/52","img/53","img/54","img/55","img/56","img/57","img/58","img/59",
		"img/60","img/61","img/62","img/63","img/64","img/65","img/66","img/67","img/68","img/69",
		"img/70","img/71","img/72","img/73","img/74","img/75","img/76","img/77","img/78","img/79",
		"img/80","img/81","img/82","img/83","img/84","img/85","img/86","img/87","img/88","img/89",
		"img/90","img/91","img/92","img/93","img/94","img/95","img/96","img/97","img/98","img/99",
		"img/100","img/101","img/102","img/103","img/104","img/105","img/106","img/107","img/108","img/109",
		"img/110","img/111","img/112","img/113","img/114","img/115","img/116","img/117","img/118","img/119",
		"img/120","img/121","img/122","img/123","img/124","img/125","img/126","img/127","img/128","img/129",
		"img/130","img/131","img/132","img/133","img/134","img/135","img/136","img/137","img/138","img/139",
		"img/140","img/141","img/142","img/143","img/144","img/145","img/146","img/147","img/148","img/149",
		"img/150","img/151","img/152","img/153","img/154","img/155","img/156","img/157","img/158","img/159",
		"img/160","img/161","img/162","img/163","img/164","img/165","img/166","img/167","img/168","img/169",
		"img/170","img/171","img/172","img/173","img/174","img/175","img/176","img/177","img/178","img/179",
		"img/180","img/181","img/182","img/183","img/184","img/185","img/186","img/187","img/188","img/189",
		"img/190","img/191","img/192","img/193","img/194","img/195","img/196","img/197","img/198","img/199",
		"img/200","img/201","img/202","img/203","img/204","img/205","img/206","img/207","img/208","img/209",
		"img/210","img/211","img/212","img/213","img/214","img/215","img/216","img/217","img/218","img/219",
		"img/220","img/221","img/222","img/223","img/224","img/225","img/226","img/227","img/228","img/229",
		"img/230","img/231","img/232","img/233","img/234","img/235","img/236","img/237",
		"logo_1","logo_2","logo_3","logo_4","actor1","actor2","ann","arrow","box","cxdh",
		"djs","djts","dtljd","effect1","effect2","face_bg","gc","goods",
		"kdw","look","mainmenu","mtong","passivity","roleSelect","shengji","sword0_0",
		"sword1_0","sword2_0","tanhao","ui/next","ui/pjtx","ui/wqjf","xgg","enemy1","boss1",
		"skill/s0","skill/s1","skill/s2","skill/s3","skill/s4","skill/s5","skill/s6","skill/s7","skill/s8",
		"skill/s9","skill/s10","skill/s11","skill/s12","skill/s13","skill/s14","skill/s15","skill/s16","skill/s17",
		"skill/s18","skill/s19","skill/s20","skill/s21","skill/s22","skill/s23","skill/s24","skill/s25","skill/s26",
		"skill/s27","skill/s28","skill/s29","skill/s30","skill/s31","skill/s32","skill/s33","skill/s34","skill/s35",
		"effect/e0","effect/e1","effect/e2","effect/e3","effect/e4","effect/e5","effect/e6",
		"map/t0","map/t1"};
	byte[] imageTypes={
		1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,
		1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,
		1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,
		1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,
		1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,
		1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,
		1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,
		1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1};
	byte[] pngHeader={};
	byte[] pngFooter={};
	String[] resourceFiles={};
}
