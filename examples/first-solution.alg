# First solution: x_i = value+1 of the first tuple that satisfies every constraint, 0 if none
h(t)=PROD(k,0,-(C,1),c(k,t))
main=FOR(t,0,-(TuplesNb,1),_f,?(t,*(_f(-(t,1)),-(1,h(-(t,1)))),1),
  FOR(i,0,-(M,1),_x,SUM(t,0,-(TuplesNb,1),*(*(_f(t),h(t)),PROJ(t,i))),0))
